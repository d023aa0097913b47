#include <QKeyEvent>
#include <QPainter>
#include <cstdlib>
#include <cstring>
#include "tetrixboard.h"

/* The seven shapes, each as four (x, y) blocks around its centre. */
static const int Shapes[7][4][2] = {
	{ { -1, 0 }, { 0, 0 }, { 1, 0 }, { 2, 0 } },  /* I */
	{ { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } },   /* O */
	{ { -1, 0 }, { 0, 0 }, { 1, 0 }, { 0, 1 } },  /* T */
	{ { -1, 0 }, { 0, 0 }, { 1, 0 }, { -1, 1 } }, /* L */
	{ { -1, 0 }, { 0, 0 }, { 1, 0 }, { 1, 1 } },  /* J */
	{ { 0, 0 }, { 1, 0 }, { -1, 1 }, { 0, 1 } },  /* S */
	{ { -1, 0 }, { 0, 0 }, { 0, 1 }, { 1, 1 } }   /* Z */
};

static const QRgb Colors[8] = {
	0x000000, 0x00c0c0, 0xc0c000, 0xa000c0, 0xe08000, 0x0040e0, 0x00c000, 0xe00000
};

TetrixBoard::TetrixBoard(QWidget *parent)
	: QWidget(parent)
{
	setFocusPolicy(Qt::StrongFocus);
	newGame();
}

QSize TetrixBoard::sizeHint() const
{
	return QSize(Width * Cell, Height * Cell);
}

void TetrixBoard::newGame()
{
	memset(well, 0, sizeof(well));
	score = 0;
	over = false;
	newPiece();
	timer.start(500, this);
}

void TetrixBoard::newPiece()
{
	shape = rand() % 7;
	memcpy(piece, Shapes[shape], sizeof(piece));
	pieceX = Width / 2 - 1;
	pieceY = 0;
	if (!fits(piece, pieceX, pieceY)) {
		over = true;
		timer.stop();
	}
	updateTitle();
}

bool TetrixBoard::fits(const int cells[4][2], int x, int y) const
{
	for (int i = 0; i < 4; i++) {
		int cx = x + cells[i][0];
		int cy = y + cells[i][1];
		if (cx < 0 || cx >= Width || cy < 0 || cy >= Height || well[cy][cx])
			return false;
	}
	return true;
}

void TetrixBoard::land()
{
	for (int i = 0; i < 4; i++)
		well[pieceY + piece[i][1]][pieceX + piece[i][0]] = shape + 1;
	int rows = 0;
	for (int y = Height - 1; y >= 0; y--) {
		bool full = true;
		for (int x = 0; x < Width; x++)
			full = full && well[y][x];
		if (full) {
			memmove(well[1], well[0], y * sizeof(well[0]));
			memset(well[0], 0, sizeof(well[0]));
			rows++;
			y++;
		}
	}
	score += rows * rows * 10;
	newPiece();
}

void TetrixBoard::updateTitle()
{
	setWindowTitle(over ? tr("Tetrix - game over, score %1 (N: new game)").arg(score)
			: tr("Tetrix - score %1").arg(score));
}

void TetrixBoard::timerEvent(QTimerEvent *event)
{
	if (event->timerId() != timer.timerId()) {
		QWidget::timerEvent(event);
		return;
	}
	if (fits(piece, pieceX, pieceY + 1))
		pieceY++;
	else
		land();
	update();
}

void TetrixBoard::keyPressEvent(QKeyEvent *event)
{
	if (event->key() == Qt::Key_N) {
		newGame();
	} else if (over) {
		QWidget::keyPressEvent(event);
		return;
	} else if (event->key() == Qt::Key_Left || event->key() == Qt::Key_Right) {
		int x = pieceX + (event->key() == Qt::Key_Left ? -1 : 1);
		if (fits(piece, x, pieceY))
			pieceX = x;
	} else if (event->key() == Qt::Key_Up && shape != 1) {
		int turned[4][2];
		for (int i = 0; i < 4; i++) {
			turned[i][0] = -piece[i][1];
			turned[i][1] = piece[i][0];
		}
		if (fits(turned, pieceX, pieceY))
			memcpy(piece, turned, sizeof(piece));
	} else if (event->key() == Qt::Key_Down) {
		if (fits(piece, pieceX, pieceY + 1))
			pieceY++;
	} else if (event->key() == Qt::Key_Space) {
		while (fits(piece, pieceX, pieceY + 1))
			pieceY++;
		land();
	} else {
		QWidget::keyPressEvent(event);
		return;
	}
	update();
}

void TetrixBoard::paintEvent(QPaintEvent *)
{
	QPainter painter(this);
	int cell = qMin(width() / Width, height() / Height);
	painter.fillRect(0, 0, Width * cell, Height * cell, Qt::black);
	for (int y = 0; y < Height; y++)
		for (int x = 0; x < Width; x++)
			if (well[y][x])
				painter.fillRect(x * cell + 1, y * cell + 1, cell - 2, cell - 2, QColor(Colors[well[y][x]]));
	if (!over)
		for (int i = 0; i < 4; i++)
			painter.fillRect((pieceX + piece[i][0]) * cell + 1, (pieceY + piece[i][1]) * cell + 1,
					cell - 2, cell - 2, QColor(Colors[shape + 1]));
}
